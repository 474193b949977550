/*
 * Factory that supplies IAnnouncementModel by calling the module's provideAnnouncementModel on
 * each get, and turns a null result into a NullPointerException, because the provider is not
 * marked @Nullable.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dagger;

import com.drametro.mobile.mobius_enterprise.app_lms.announcement.IAnnouncementModel;

import dagger.internal.Factory;

public final class AnnouncementModule_ProvideAnnouncementModelFactory implements Factory<IAnnouncementModel> {
  private final AnnouncementModule module;

  public AnnouncementModule_ProvideAnnouncementModelFactory(AnnouncementModule module) {
    this.module = module;
  }

  @Override
  public IAnnouncementModel get() {
    IAnnouncementModel provided = module.provideAnnouncementModel();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IAnnouncementModel> create(AnnouncementModule module) {
    return new AnnouncementModule_ProvideAnnouncementModelFactory(module);
  }
}
