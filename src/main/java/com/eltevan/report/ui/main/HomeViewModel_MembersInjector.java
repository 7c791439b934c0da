/*
 * Sets the lupiApi field on an existing HomeViewModel: the stored LupiApi provider is queried once
 * per injectMembers call, and the static setter writes the result into the instance.
 */
package com.eltevan.report.ui.main;

import com.eltevan.report.network.LupiApi;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HomeViewModel_MembersInjector implements MembersInjector<HomeViewModel> {
  private final Provider<LupiApi> lupiApiProvider;

  public HomeViewModel_MembersInjector(Provider<LupiApi> lupiApiProvider) {
    this.lupiApiProvider = lupiApiProvider;
  }

  public static MembersInjector<HomeViewModel> create(Provider<LupiApi> lupiApiProvider) {
    return new HomeViewModel_MembersInjector(lupiApiProvider);
  }

  public static MembersInjector<HomeViewModel> create(
      javax.inject.Provider<LupiApi> lupiApiProvider) {
    // Wrapping the javax.inject provider lets both create overloads share one constructor.
    return new HomeViewModel_MembersInjector(Providers.asDaggerProvider(lupiApiProvider));
  }

  @Override
  public void injectMembers(HomeViewModel instance) {
    // Whether each call yields a new or shared LupiApi depends on the provider's scoping.
    injectLupiApi(instance, lupiApiProvider.get());
  }

  public static void injectLupiApi(HomeViewModel instance, LupiApi lupiApi) {
    instance.lupiApi = lupiApi;
  }
}
