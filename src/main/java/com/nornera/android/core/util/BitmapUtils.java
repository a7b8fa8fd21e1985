/*
 * Decodes an image byte array into a Bitmap reduced by a power-of-two sample size, so a large
 * image loads no bigger than the requested size or a view's measured size needs. A first
 * bounds-only decode reads the image dimensions, calculateInSampleSize turns them into a sample
 * size, and a second decode produces the pixels. Both decodes go through an instrumentation
 * wrapper around BitmapFactory.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nornera.android.core.log.LogTags;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public final class BitmapUtils
{

	static
	{
		LogTags.buildTagForClass( BitmapUtils.class );
	}

	private BitmapUtils()
	{
	}

	public static Bitmap decodeSampledBitmap( byte[] byteArray, ImageView view, int reqWidth, int reqHeight )
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// If both values are set to 0, it will load at the full size
		if ( ( reqWidth > 0 ) || ( reqHeight > 0 ) )
		{
			options.inJustDecodeBounds = true;
			BitmapFactoryInstrumentation.decodeByteArray( byteArray, 0, byteArray.length, options );

			// A measured view caps the requested size at its measured size; an unmeasured view
			// reports 0, which takes the requested size to 0.
			if ( view != null )
			{
				reqWidth = Math.min( view.getMeasuredWidth(), reqWidth );
				reqHeight = Math.min( view.getMeasuredHeight(), reqHeight );
			}

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactoryInstrumentation.decodeByteArray( byteArray, 0, byteArray.length, options );
	}

	private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ( height > reqHeight || width > reqWidth )
		{
			// Example: a 4000x3000 image requested at 1000x750 gives halves of 2000x1500. The loop
			// doubles 1 to 2 to 4 and stops at 4 because 1500/4 is below 750, so the image decodes
			// at 1000x750.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ( ( halfHeight / inSampleSize ) >= reqHeight && ( halfWidth / inSampleSize ) >= reqWidth )
			{
				inSampleSize <<= 1;
				// When both requested sizes are 0, the loop condition never fails, and the shift
				// runs until the bit leaves the int and the value reaches 0; returning 1 then
				// decodes at full size.
				if( inSampleSize == 0)
				{
					return 1;
				}
			}
		}

		return inSampleSize;
	}
}
