/*
 * Callback whose run reads parameters from the Bundle that callers set.
 */
package com.lantarel.rallera.alljoynbase;

import android.os.Bundle;

abstract public class UserCallback {

	public Bundle paramBundle;
	abstract public void run();
	
}
