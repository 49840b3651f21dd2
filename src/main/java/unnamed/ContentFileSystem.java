/*
 * Maps content and android.resource uris to file objects. newFile returns a DocumentFile when the
 * platform is KitKat or later and DocumentsContract recognises the uri as a document uri, and a
 * plain ContentFile otherwise.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.util.Sdk;

public class ContentFileSystem extends BaseFileSystem {

	public static final ImmutableSet<String> SUPPORTED_SCHEMES = ImmutableSet.of(
			ContentResolver.SCHEME_CONTENT,
			ContentResolver.SCHEME_ANDROID_RESOURCE);

	@Override
	@TargetApi( Build.VERSION_CODES.KITKAT )
	protected File2 createFile ( Uri uto ) {
		return newFile( uto );
	}

	@Override
	public ImmutableSet<String> getSchemes() {
		return SUPPORTED_SCHEMES;
	}

	@TargetApi( Build.VERSION_CODES.KITKAT )
	protected ContentFile newFile ( Uri uto ) {
		// Below KitKat the documents api does not exist, so every uri gets a ContentFile without
		// the document check.
		if ( Sdk.isAtLeast( Build.VERSION_CODES.KITKAT ) ) {
			if ( DocumentsContract.isDocumentUri( ASTRO.getInstance(), uto ) ) {
				Logger.info( this, "Uri ", uto, " is a document uri. Using a DocumentsFile" );
				return new DocumentFile( uto, this );
			} else {
				Logger.verbose( this, "Uri ", uto, " is not a document uri, using a regular ContentFile" );
			}
		}
		return new ContentFile( uto, this );
	}

	@Override
	protected int getPriority () {
		return 16;
	}
}
