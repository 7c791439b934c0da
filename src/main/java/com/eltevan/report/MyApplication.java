/*
 * Keeps the application and its Dagger component in statics for code without a Context; until
 * onCreate runs, getContext gives null and getComponent throws.
 */
package com.eltevan.report;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
  private static MyApplication instance;
  private AppComponent component;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    component = DaggerAppComponent.create();
  }

  public static Context getContext() {
    return instance;
  }

  public static AppComponent getComponent() {
    return instance.component;
  }
}
