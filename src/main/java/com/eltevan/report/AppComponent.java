/*
 * Dagger graph that builds one LupiApi per component and injects it into LoginActivity,
 * HomeViewModel and CheckinViewModel; MyApplication creates the component once.
 */
package com.eltevan.report;

import androidx.core.content.ContextCompat;

import com.eltevan.report.network.LupiApi;
import com.eltevan.report.ui.main.CheckinViewModel;
import com.eltevan.report.ui.main.HomeViewModel;

import dagger.Component;
import dagger.Module;
import dagger.Provides;
import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
@Component(modules = AppComponent.NetworkModule.class)
public interface AppComponent {
  void inject(LoginActivity activity);

  void inject(HomeViewModel viewModel);

  void inject(CheckinViewModel viewModel);

  @Module
  class NetworkModule {
    @Provides
    @Singleton
    static LupiApi provideLupiApi() {
      // Retrofit needs base_url to end in a slash. Callbacks run on the main executor, so the
      // lambdas given to send may touch views and set LiveData values directly.
      return new Retrofit.Builder()
          .baseUrl(MyApplication.getContext().getString(R.string.base_url))
          .addConverterFactory(GsonConverterFactory.create())
          .callbackExecutor(ContextCompat.getMainExecutor(MyApplication.getContext()))
          .build()
          .create(LupiApi.class);
    }
  }
}
