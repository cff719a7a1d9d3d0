/*
 * Supplies one list row per File, showing the file's name with an icon on its left chosen by kind:
 * the ".." parent entry, a directory, an image (drawn as a small thumbnail of the file itself),
 * audio, video, or anything else. The files live in one list that replace, addFile and insertFile
 * change, and getCount, getItem and getView read by position. Rows are recycled through a holder
 * kept in each row view's tag.
 */
package com.norlevan.geolandroidactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevan.wol.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FSelectAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter's own copy of the files passed in. List positions are the adapter positions and
     * item IDs.
     */
    private ArrayList<File> data;

    /**
     * getBmp's subsampling loop stops near these bounds, while FSELECT_WIDTH and FSELECT_HEIGHT
     * set the box the decoded bitmap is finally scaled to fit.
     */
    public static final int FSELECT_MAX_WIDTH = 32;
    public static final int FSELECT_MAX_HEIGHT = 32;
    public static final int FSELECT_WIDTH = 32;
    public static final int FSELECT_HEIGHT = 32;

    public FSelectAdapter(Context context, File[] data) {
        this.context = context;
        this.data = new ArrayList<File>(Arrays.asList(data));
    }

    public void replace(File[] data) {
        this.data.clear();
        this.data.addAll(Arrays.asList(data));
    }

    public void addFile(File file) {
        data.add(file);
    }

    public void insertFile(File file, int pos) {
        data.add(pos, file);
    }

    /**
     * Decodes in two passes: bounds only, to choose a power-of-two inSampleSize, then pixels at
     * that size, then scales to fit 32 by 32. Example: a 400x300 image is halved to 200x150, the
     * loop doubles scale to 8 (150/8 = 18 fails), decoding gives about 50x37, and the matrix
     * shrinks that by 32/50 to about 32x24.
     */
    private Bitmap getBmp(File f) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so it must be cleared before the pixel decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        int scale = 1;
        int hTmp = options.outHeight;
        int wTmp = options.outWidth;
        // pick the largest power-of-two sample size that keeps the image above the icon size
        if (hTmp > FSELECT_MAX_HEIGHT || wTmp > FSELECT_MAX_WIDTH) {
            hTmp = hTmp / 2;
            wTmp = wTmp / 2;
            while (hTmp / scale > FSELECT_MAX_HEIGHT
                    && wTmp / scale > FSELECT_MAX_WIDTH) {
                scale *= 2;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        if (bmp == null) {
            options.inSampleSize = scale;
            bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        } else {
            Matrix matrix = new Matrix();
            RectF rectSrc = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF rectDest = new RectF(0, 0, FSELECT_WIDTH, FSELECT_HEIGHT);
            // CENTER uses one uniform scale, the smaller of the two ratios, so the longer side
            // becomes 32 and the picture keeps its shape.
            matrix.setRectToRect(rectSrc, rectDest, Matrix.ScaleToFit.CENTER);

            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Returns the text after the last dot, lower-cased, or the whole lower-cased name when there
     * is no dot. A name made only of dots splits to an empty array and would throw here.
     */
    private String getFileExt(File f) {
        String[] ext = f.getName().split("\\.");
        return ext[ext.length - 1].toLowerCase();
    }

    /**
     * Holds the row's TextView on the row through setTag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public final TextView text;

        public ViewHolder(TextView text) {
            this.text = text;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public File getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID shifts when insertFile or replace moves items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        TextView text = null;

        // A null convertView means no row to reuse, so one is inflated and given a holder.
        // Otherwise the stored holder is read back.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            vi = inflater.inflate(R.layout.fselect_item_row, parent, false);
            text = (TextView) vi.findViewById(R.id.fselect_text);
            ViewHolder viewHolder = new ViewHolder(text);
            vi.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) vi.getTag();
            text = viewHolder.text;
        }
        File f = getItem(position);
        text.setText(f.getName());

        // Must stay ahead of every getFileExt call, since ".." would throw there. Checks run in
        // order, so a directory named like a picture still gets the folder icon.
        if (f.getName().equals("..")) {
            text.setCompoundDrawablesWithIntrinsicBounds(context
                            .getResources()
                            .getDrawable(R.drawable.ic_parent_folder), null,
                    null, null);
        } else if (f.isDirectory()) {
            text.setCompoundDrawablesWithIntrinsicBounds(context
                            .getResources().getDrawable(R.drawable.ic_folder), null,
                    null, null);
        } else if (getFileExt(f).matches("jpg|jpeg|png|gif")) {
            text.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(
                            context.getResources(), getBmp(f)), null, null, null);
        } else if (getFileExt(f).matches("mp3|wav")) {
            text.setCompoundDrawablesWithIntrinsicBounds(context
                            .getResources().getDrawable(R.drawable.ic_music), null,
                    null, null);
        } else if (getFileExt(f).matches("mp4|mov|3gp")) {
            text.setCompoundDrawablesWithIntrinsicBounds(context
                            .getResources().getDrawable(R.drawable.ic_video), null,
                    null, null);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(context
                            .getResources().getDrawable(R.drawable.ic_unknown_file),
                    null, null, null);
        }
        return vi;
    }
}
