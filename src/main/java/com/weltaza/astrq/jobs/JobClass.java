/*
 * Makes a job class parcelable by writing only its name and resolving that name with Class.forName
 * on read, so the job type can be sent to the service, which instantiates it.
 */
package com.weltaza.astrq.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ClassHolder;
import unnamed.Logger;
import unnamed.WrappedException;

public final class JobClass extends ClassHolder<JobControl> implements Parcelable {
    public static final Parcelable.Creator<JobClass> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return this.createArray(i);
        }

        public JobClass readFromParcel(Parcel parcel) {
            Class clazz = null;

            try {
                // The name is resolved through the caller's class loader; an unknown name is
                // logged and rethrown unchecked as WrappedException, which fails the whole
                // unparcel.
                clazz = Class.forName(parcel.readString());
                return new JobClass(clazz);
            } catch (ClassNotFoundException e) {
                Logger.error(JobClass.class, e);
                throw new WrappedException(e);
            }
        }

        public JobClass[] createArray(int size) {
            return new JobClass[size];
        }
    };

    public JobClass(Class<? extends JobControl> jobClass) {
        super(jobClass);
    }

    public Class<? extends JobControl> getJobClass() {
        return heldClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(heldClass.getName());
    }
}
