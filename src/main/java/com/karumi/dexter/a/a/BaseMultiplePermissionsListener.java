package com.karumi.dexter.a.a;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * Simple adapter implementation for the {@link MultiplePermissionsListener} interface.
 */
public class BaseMultiplePermissionsListener implements MultiplePermissionsListener {

  @Override public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
    //subclasses could override
  }

  /**
   * The default shows no rationale and calls continuePermissionRequest() on the token. An
   * override must make that call itself.
   */
  @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
      PermissionToken token) {
    //subclasses could override
    token.continuePermissionRequest();
  }
}
