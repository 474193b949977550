/*
 * Factory that supplies IAnnouncementPresenter by calling the module's
 * provideAnnouncementPresenter each time get runs; a null result throws NullPointerException,
 * because the provider is not marked @Nullable, and create builds a factory around the given
 * module.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dagger;

import com.drametro.mobile.mobius_enterprise.app_lms.announcement.IAnnouncementPresenter;

import dagger.internal.Factory;

public final class AnnouncementModule_ProvideAnnouncementPresenterFactory implements Factory<IAnnouncementPresenter> {
  private final AnnouncementModule module;

  public AnnouncementModule_ProvideAnnouncementPresenterFactory(AnnouncementModule module) {
    this.module = module;
  }

  @Override
  public IAnnouncementPresenter get() {
    IAnnouncementPresenter provided = module.provideAnnouncementPresenter();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IAnnouncementPresenter> create(AnnouncementModule module) {
    return new AnnouncementModule_ProvideAnnouncementPresenterFactory(module);
  }
}
