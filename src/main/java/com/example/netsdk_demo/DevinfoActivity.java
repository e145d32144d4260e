/*
 * An activity subclass that adds no behavior of its own.
 */
package com.example.netsdk_demo;

import android.app.Activity;

public class DevinfoActivity extends Activity
{
	
}
