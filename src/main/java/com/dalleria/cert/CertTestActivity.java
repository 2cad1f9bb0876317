package com.dalleria.cert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.okbankar.R;
import com.dalleria.crypto.ByteDecoder;
import com.dalleria.crypto.StringDecoder;
import com.dalleria.crypto.StringDecryptor;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWFileManager;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.util.ArrayList;
import java.util.List;

public final class CertTestActivity extends Activity {
    public static final String LOG_TAG = "";

    /** Declaration of Controls */
    ProgressDialog progressDialog;
    TextView versionText;

    Button buttonSavePinBioCert;
    Button buttonPinBioTest;
    Button buttonFileEncrypt;
    Button buttonCertSelect;
    Button buttonCertImport;
    Button buttonExit;

    Handler handler = new CertTestResultHandler(this);

    final private int LOADING_DEFAULT = 0;

    String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Adds the permission to the given list if it is not granted yet.
     * @return false if the permission is missing and no rationale should be shown, true otherwise.
     */
    private boolean addPermissionIfNeeded(List<String> mandatory, String permission) {
        if (checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // request a permission
            mandatory.add(permission);

            // returns true if the user has denied the permission before
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

	/**
	  * <li>
      * Check for Android 6.0's required permissions.
     * @return boolean; if false, permissions have been requested because some are missing
      */
	private boolean checkRequiredPermissions() {
        List<String> mandatory = new ArrayList<String>();
        List<String> notGranted = new ArrayList<String>();

        /**
         * Mandatory -> required permissions.
         */
        if (!addPermissionIfNeeded(notGranted, StringDecoder.decode(""))) {
            mandatory.add(StringDecryptor.decode(""));
        }
        if (!addPermissionIfNeeded(notGranted, StringDecoder.decode(""))) {
            mandatory.add(StringDecryptor.decode(""));
        }

        if (notGranted.size() > 0) {
            requestPermissions(notGranted.toArray(new String[notGranted.size()]), LOADING_DEFAULT);
            return false;
        }

        return true;
    }

    /**
     * applies to Android 6.0 or higher and return the callback value.
     * @param requestCode the request code that is transmitted when a user request permission; set value to 0.
     * @param permission Permission array that requests Callback.
     * @param grantResults Permission array; store the result that the user has permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        switch (requestCode) {
            case LOADING_DEFAULT: {
                // An interrupted request gives empty arrays: a cancellation, asked again at resume.
                if (grantResults.length == 0) break;
                if (grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(StringDecoder.decode(""));
                    intent.addCategory(StringDecryptor.decode(""));
                    intent.setClassName(StringDecoder.decode(""), StringDecryptor.decode(""));
                    intent.putExtra(StringDecoder.decode(""), StringDecryptor.decode(""));
                    startActivityForResult(intent, 195543262);
                }
                else {
                    Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
            super.onRequestPermissionsResult(requestCode, permission, grantResults);
            }
        }
    }

    /**
     * <li>
     *  Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.cordova.lib.R.layout.ksw_main);

        versionText = (TextView)findViewById(R.id.versionText);
        versionText.setText(RSKSWUtils.getVersion());

        buttonSavePinBioCert = (Button)findViewById(R.id.buttonSavePinBioCert);
        buttonPinBioTest = (Button)findViewById(R.id.buttonPinBioTest);
        buttonFileEncrypt = (Button)findViewById(R.id.buttonFileEncrypt);
        buttonCertSelect = (Button)findViewById(R.id.buttonCertSelect);
        buttonCertImport = (Button)findViewById(R.id.buttonCertImport);
        buttonExit = (Button)findViewById(R.id.buttonExit);

        buttonSavePinBioCert.setOnClickListener(new LaunchClickListener(this));
        buttonPinBioTest.setOnClickListener(new DetailActivityClickListener(this));
        buttonFileEncrypt.setOnClickListener(new StartTdActivityListener(this));
        buttonCertSelect.setOnClickListener(new CertSelectListener(this));
        buttonCertImport.setOnClickListener(new StartActivityListener(this));
        buttonExit.setOnClickListener(new OpenCertMenuListener(this));

        showProgressDialog();
        final Runnable runnable = new CertCheckTask(this);
        new Thread(runnable).start();
    }

    /**
     * <li>
     *  Define a ProgressDialog in Activity and turn on ProgressDialog.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.animator.design_fab_show_motion_spec);
        progressDialog.setTitle(StringDecoder.decode(""));
        progressDialog.setMessage(StringDecryptor.decode(""));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * <li>
     *  When an activity starts to come before a user's face.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (checkSelfPermission(StringDecoder.decode(""))) != android.content.pm.PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[] {StringDecryptor.decode("")}, LOADING_DEFAULT);
            return;
        }

        RSKSWLog.setFLAG(true);
        testFileEnc();
        testFileDec();
    }

    /**
     * <li>
     * Saves a PIN/bio certificate, its private key and password decoded from embedded strings.
     */
    private void savePinBioCertTest() {
        final String signCert = StringDecoder.decode("");
        final String signPrikey = StringDecryptor.decode("");
        final String signPass = StringDecoder.decode("");

        RSKSWCertManager certManager = RSKSWCertManager.getInstance(getApplicationContext());
        certManager.setCertLoadingMode(5);
        certManager.setCertSavingMode(4);

        try {
            certManager.savePinBioCert(ByteDecoder.decode(signCert.getBytes()), ByteDecoder.decode(signPrikey.getBytes()), ByteDecoder.decode(signPass.getBytes()));

        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
        }
    }

    /**
     * <li>
     * Runs the PIN/bio test of RSKSWCmp for an embedded certificate name.
     */
    private void runPinBioTest() {
        RSKSWCmp pinbioCmp = new RSKSWCmp(getApplicationContext(), "", 0, 0);
        pinbioCmp.setCertPwdModeBioPin(null);

        pinbioCmp.testPinbio(StringDecryptor.decode(""));
    }

    public void testFileEnc() {

        RSKSWFileManager fileManager = RSKSWFileManager.getInstance(this);
        try {
            int result = fileManager.encrypt(storageDir + StringDecoder.decode(""), storageDir + StringDecryptor.decode(""));
            if(result < 0)
                Log.e(LOG_TAG, StringDecoder.decode("")+result);
        } catch (RSKSWException e) {
            Log.e(LOG_TAG, StringDecryptor.decode("")+e.errorCode );
            e.printStackTrace();
        }
    }

    public void testFileDec() {

        RSKSWFileManager fileManager = RSKSWFileManager.getInstance(this);
        try {
            int result = fileManager.decrypt(storageDir + StringDecryptor.decode(""), storageDir + StringDecoder.decode(""));
            if(result < 0)
                Log.e(LOG_TAG, StringDecryptor.decode("")+result);
        } catch (RSKSWException e) {
            Log.e(LOG_TAG, StringDecoder.decode("")+e.errorCode );
            e.printStackTrace();
        }
    }
}
