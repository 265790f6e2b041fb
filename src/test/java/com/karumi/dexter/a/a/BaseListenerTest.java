/*
 * Calls the rationale callback of BaseMultiplePermissionsListener with an empty permission list
 * and a token that records each call. It expects exactly "continue", so the request is continued
 * once and not cancelled.
 */
package com.karumi.dexter.a.a;

import static org.junit.Assert.assertEquals;

import com.evberen.riteforge.AppTestBase;
import com.karumi.dexter.PermissionToken;

import java.util.Collections;

import org.junit.Test;

/** The base listener continues the permission request when a rationale is due. */
public class BaseListenerTest extends AppTestBase {

    @Test
    public void rationaleContinuesRequest() {
        StringBuilder calls = new StringBuilder();
        new BaseMultiplePermissionsListener().onPermissionRationaleShouldBeShown(Collections.emptyList(), new PermissionToken() {
            @Override
            public void continuePermissionRequest() {
                calls.append("continue");
            }

            @Override
            public void cancelPermissionRequest() {
                calls.append("cancel");
            }
        });
        assertEquals("continue", calls.toString());
    }
}
