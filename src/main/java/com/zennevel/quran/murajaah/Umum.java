/*
 * Bundles helpers tied to one Context: formatting the current time, showing and hiding a single
 * reused progress dialog, and building a device description string. showProgressDialog creates the
 * dialog once, and later calls reuse it, so show and dismiss calls on the same instance act on the
 * same dialog.
 */
package com.zennevel.quran.murajaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Umum {
    Context context;
    private ProgressDialog progressDialog;

    public Umum() {}

    public Umum(Context context) {
        this.context = context;
    }

    /**
     * Uses the default locale and time zone; with the pattern yyyyMMdd the result is an
     * eight-digit year, month and day string.
     */
    public String dateNow(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date resultdate = new Date();

        return sdf.format(resultdate);
    }

    public void showProgressDialog() {
        String title = "Sedang memuat";
        String msg = "Mohon tunggu...";

        // The dialog is created lazily from the Context given at construction; the no-argument
        // constructor leaves the Context unset, so only an instance built with a Context can show
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setTitle(title);
            progressDialog.setCancelable(false);
        }
        // The isShowing check makes repeated calls harmless while the dialog is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Each field is prefixed with a pipe, so the result begins with a pipe and has none at the
     * end.
     */
    public String getDeviceInfoStr(){
        String deviceInfo = "|SDK: "+Build.VERSION.SDK_INT;
        deviceInfo = deviceInfo+"|VERSION: "+Build.VERSION.RELEASE;
        deviceInfo = deviceInfo+"|BRAND: "+Build.BRAND;
        deviceInfo = deviceInfo+"|MANUFACTURER: "+Build.MANUFACTURER;
        deviceInfo = deviceInfo+"|MODEL: "+Build.MODEL;
        deviceInfo = deviceInfo+"|ID: "+Build.ID;
        deviceInfo = deviceInfo+"|SERIAL: "+Build.SERIAL;

        return deviceInfo;
    }

}
