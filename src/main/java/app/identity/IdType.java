/*
 * Lists four identity document kinds and maps each one to its screen resources: a 200 by 200 icon
 * bitmap decoded from a drawable, and a localized label. getIdTypes gives the constants in
 * declaration order for choosers. Both lookup methods take a Context because they read app
 * resources.
 */
package app.identity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dravitor.mobile.android.R;

import java.util.ArrayList;

public enum IdType {
    PASSPORT_SWISSID,
    DRIVER,
    SWISSPASS_HALBTAX_GA,
    FOREIGN_ID;

    public static Bitmap getIconBitmap(Context context, IdType idType) {
        // A null idType makes this switch throw NullPointerException. For each declared constant,
        // the drawable is decoded again on every call and nothing is cached.
        switch(idType) {
            case PASSPORT_SWISSID:
                // Passing filter false scales without bilinear filtering.
                return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.swiss_id_pass),200,200,false);
            case DRIVER:
                return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.driver_licence),200,200,false);
            case SWISSPASS_HALBTAX_GA:
                return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.swisspass_halbtax_ga),200,200,false);
            case FOREIGN_ID:
                return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.foreign_id),200,200,false);
            default: return null;
        }
    }

    public static String getName(IdType idType, Context context) {
        switch(idType) {
            case PASSPORT_SWISSID:
                return context.getString(R.string.id_choose_passport);
            case DRIVER:
                return context.getString(R.string.id_choose_driver_licence);
            case SWISSPASS_HALBTAX_GA:
                return context.getString(R.string.id_choose_swispass);
            case FOREIGN_ID:
                return context.getString(R.string.id_choose_foreing);
            default: return "";
        }
    }

    public static ArrayList<IdType> getIdTypes() {
        // Capacity 4 matches the four adds. The list is built new on each call, so a caller may
        // change it without affecting others.
        ArrayList<IdType> identityTypes = new ArrayList<>(4);
        identityTypes.add(PASSPORT_SWISSID);
        identityTypes.add(DRIVER);
        identityTypes.add(SWISSPASS_HALBTAX_GA);
        identityTypes.add(FOREIGN_ID);
        return identityTypes;

    }
}
