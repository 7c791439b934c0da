/*
 * Fills the lupiApi field of an already-built CheckinViewModel: a LupiApi provider is stored at
 * construction, and each injectMembers call asks it for a value and passes that to the static
 * setter.
 */
package com.eltevan.report.ui.main;

import com.eltevan.report.network.LupiApi;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CheckinViewModel_MembersInjector implements MembersInjector<CheckinViewModel> {
  private final Provider<LupiApi> lupiApiProvider;

  public CheckinViewModel_MembersInjector(Provider<LupiApi> lupiApiProvider) {
    this.lupiApiProvider = lupiApiProvider;
  }

  public static MembersInjector<CheckinViewModel> create(Provider<LupiApi> lupiApiProvider) {
    return new CheckinViewModel_MembersInjector(lupiApiProvider);
  }

  public static MembersInjector<CheckinViewModel> create(
      javax.inject.Provider<LupiApi> lupiApiProvider) {
    // Adapts a javax.inject provider so both factories store the same Dagger Provider type.
    return new CheckinViewModel_MembersInjector(Providers.asDaggerProvider(lupiApiProvider));
  }

  @Override
  public void injectMembers(CheckinViewModel instance) {
    injectLupiApi(instance, lupiApiProvider.get());
  }

  /**
   * Static, so callers already holding a LupiApi can assign it without an injector instance.
   */
  public static void injectLupiApi(CheckinViewModel instance, LupiApi lupiApi) {
    instance.lupiApi = lupiApi;
  }
}
