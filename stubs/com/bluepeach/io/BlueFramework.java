// Stand-in (not the real SDK): the com.bluepeach.io "Blueshare" framework start-up; jcifs needs none.
package com.bluepeach.io;

public class BlueFramework {
  private static final BlueFramework framework = new BlueFramework();

  public static BlueFramework getFramework() {
    return framework;
  }

  public void init() {
  }

  public void setInterfaceDiscovery(boolean discovery) {
  }

  public void startup() {
  }
}
