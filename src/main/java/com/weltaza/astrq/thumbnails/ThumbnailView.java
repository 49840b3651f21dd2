package com.weltaza.astrq.thumbnails;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.weltaza.astrq.gui.IconSet;

import unnamed.MimeType;

/**
 * An icon that shows what it can of a file: an image's own picture, an installed app's icon
 * ("package:" uri), else the icon of its type.
 */
public class ThumbnailView extends AppCompatImageView {
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Uri uri, MimeType type) {
        setImageResource(IconSet.forType(type).getIcon(IconSet.Size.LARGE));
        try {
            if (MimeType.APPLICATION.equals(type)) {
                setImageDrawable(getContext().getPackageManager().getApplicationIcon(uri.getSchemeSpecificPart()));
            } else if (MimeType.isImage(type) && "file".equals(uri.getScheme())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app is gone: its type's icon stays
        }
    }
}
