/*
 * Immutable progress snapshot for a job, sent across processes as a Parcelable and usable as a job
 * result. Two progress counts, a total, a unit and title, message and detail texts are written to
 * the parcel in a fixed order. The creator reads them back in that same order, so a new field must
 * be added to both methods together.
 */
package com.weltaza.astrq.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.util.ParcelUtils;

   public final class ProgressInfo implements Parcelable, JobResult {
       public static final Creator<ProgressInfo> CREATOR = new ParcelUtils.TypedParcelCreator<ProgressInfo>(ProgressInfo.class) {
           @Override
           protected ProgressInfo createFromParcel(Parcel parcel, ClassLoader classLoader) {
               return readProgress(parcel, classLoader);
           }

           // Fields are read in the exact order writeToParcel writes them: title, message, primaryProgress,
           // unit, detail, secondaryProgress, total.
           protected ProgressInfo readProgress(Parcel in, ClassLoader classLoader) {
               String title = in.readString();
               String message = in.readString();
               int primaryProgress = in.readInt();
               String unit = in.readString();
               String detail = in.readString();
               int secondaryProgress = in.readInt();
               int total = in.readInt();

               final ProgressInfo progressInfo = new ProgressInfo(title, message, primaryProgress, unit,
                       detail, secondaryProgress, total);

               return progressInfo;
           }
       };

       public final String title;

       public final int total;

       public final String message;

       public final int primaryProgress;

       public final String unit;

       public final int secondaryProgress;

       public final String detail;

       /**
        * Values are stored as given: nothing relates primaryProgress or secondaryProgress to
        * total, and any string may be null since writeString and readString carry null.
        */
       public ProgressInfo(String title, String message, int primaryProgress, String unit,
                           String detail, int secondaryProgress, int total) {

           this.title = title;
           this.message = message;
           this.primaryProgress = primaryProgress;
           this.unit = unit;
           // Parameter order differs from field declaration order, so callers must pass detail
           // before secondaryProgress, as the creator does.
           this.secondaryProgress = secondaryProgress;
           this.detail = detail;
           this.total = total;
       }

       @Override
       public int describeContents() {
           return 0;
       }

       @Override
       public void writeToParcel(Parcel parcel, int i) {
           parcel.writeString(title);
           parcel.writeString(message);
           parcel.writeInt(primaryProgress);
           parcel.writeString(unit);
           parcel.writeString(detail);
           parcel.writeInt(secondaryProgress);
           parcel.writeInt(total);
       }
   }
