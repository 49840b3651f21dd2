/*
 * Parcelable commands sent to a job; CommandBase adds no state and parcels through
 * ParcelUtils.SimpleParcelable's SimpleCreator.
 */
package com.weltaza.astrq.jobs;

import android.os.Parcelable;

import com.weltaza.astrq.util.ParcelUtils;

public interface Command extends Parcelable {

    class CommandBase extends ParcelUtils.SimpleParcelable implements Command {
        public static final Creator<CommandBase> CREATOR = new ParcelUtils.SimpleParcelable.SimpleCreator<>(CommandBase.class);
    }
}
