package com.karumi.dexter.a.a;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * Listener notified about the outcome of a permission check.
 */
public interface MultiplePermissionsListener {
  /**
   * Called once the permissions have been checked.
   *
   * @param report report on the checked permissions
   */
  void onPermissionsChecked(MultiplePermissionsReport report);

  /**
   * Called when the rationale for the requested permissions should be shown.
   *
   * @param permission the permissions asking for the rationale
   * @param token      the permission request token
   */
  void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission,
      PermissionToken token);
}
