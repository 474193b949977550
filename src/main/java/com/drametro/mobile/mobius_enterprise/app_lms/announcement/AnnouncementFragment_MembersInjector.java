/*
 * Dagger members injector for AnnouncementFragment. injectMembers first fills the BaseFragment
 * members through the supertype injector, then sets the presenter and model fields from their
 * providers. create is a static factory that takes the same three arguments as the constructor.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnnouncementFragment_MembersInjector implements MembersInjector<AnnouncementFragment> {
  private final MembersInjector<BaseFragment> supertypeInjector;
  private final Provider<IAnnouncementPresenter> mAnnouncementPresenterProvider;
  private final Provider<IAnnouncementModel> mAnnouncementModelProvider;

  public AnnouncementFragment_MembersInjector(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<IAnnouncementPresenter> mAnnouncementPresenterProvider,
      Provider<IAnnouncementModel> mAnnouncementModelProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mAnnouncementPresenterProvider = mAnnouncementPresenterProvider;
    this.mAnnouncementModelProvider = mAnnouncementModelProvider;
  }

  @Override
  public void injectMembers(AnnouncementFragment instance) {
    // Rejects null before any provider is consulted, so a failed call leaves no partial injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get once per field. Whether that returns a new or a shared instance
    // depends on how the provider was bound.
    instance.mAnnouncementPresenter = mAnnouncementPresenterProvider.get();
    instance.mAnnouncementModel = mAnnouncementModelProvider.get();
  }

  public static MembersInjector<AnnouncementFragment> create(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<IAnnouncementPresenter> mAnnouncementPresenterProvider,
      Provider<IAnnouncementModel> mAnnouncementModelProvider) {
    return new AnnouncementFragment_MembersInjector(
        supertypeInjector, mAnnouncementPresenterProvider, mAnnouncementModelProvider);
  }
}
