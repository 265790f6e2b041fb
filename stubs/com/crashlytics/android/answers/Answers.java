// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers): a kit that does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
