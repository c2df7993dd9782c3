// Stand-in for Qt's base activity (org.qtproject.qt.android.bindings.QtActivity), which no registry
// serves. Qt's real class loads the native libraries and hosts the Qt scene; MainActivity only uses
// Activity's own members, so this stand-in is a plain Activity.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
