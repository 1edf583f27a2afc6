/*
 * Ends the scan screen with a result for its caller: code 1001 with the text and extras on
 * success, code 1002 with no data on failure.
 */
package com.lorrovik.capture.test;

import android.content.Intent;
import android.os.Bundle;

import com.lorrovik.capture.ScanActivity;

/**
 * Scan activity that hands the scan result back to the caller.
 */
public class CaptureActivity extends ScanActivity {

  @Override
  protected boolean initView() {
    return false;
  };

  @Override
  protected void onScanSuccess(String result, Bundle extras) {

    Intent resultIntent = new Intent();
    // The result is added to the passed-in extras, not to a fresh bundle.
    extras.putString("resultstrding", result);
    resultIntent.putExtras(extras);
    setResult(1001, resultIntent);
    finish();
  }

  @Override
  protected void onScanFailed() {

    setResult(1002);
    finish();
  }
}
