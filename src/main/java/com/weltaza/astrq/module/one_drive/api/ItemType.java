package com.weltaza.astrq.module.one_drive.api;

import com.google.common.base.Strings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Item types in OneDrive.
 *
 * <p>Folders and albums are container types.
 */
public enum ItemType {
  FOLDER("folder"),
  ALBUM("album"),
  FILE("file"),
  PHOTO("photo"),
  VIDEO("video"),
  AUDIO("audio");

  public final String name;

  ItemType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  private static final Map<String, ItemType> typesByName = new ConcurrentHashMap<String, ItemType>();

  /**
   * Fills the map on the first call. Calls are serialized, so no caller sees a partly filled
   * map. Null becomes empty, which matches no type, so null is returned.
   */
  public static synchronized ItemType fromName(String name) {
    if (typesByName.isEmpty()) {
      for (ItemType type : values()) {
        typesByName.put(type.name, type);
      }
    }
    return typesByName.get(Strings.nullToEmpty(name));
  }

  public static boolean isContainer(String name) {
    final ItemType type = fromName(name);
    return type != null && (type.equals(ItemType.FOLDER) || type.equals(ItemType.ALBUM));
  }
}
