/*
 * Dagger module declaring singleton-scoped providers that build a new AnnouncementPresenter and a
 * new AnnouncementModel, bound to their interface types.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dagger;

import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementModel;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementPresenter;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.IAnnouncementModel;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.IAnnouncementPresenter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AnnouncementModule {

    @Singleton
    @Provides
    public IAnnouncementPresenter provideAnnouncementPresenter() {
        return new AnnouncementPresenter();
    }

    @Singleton
    @Provides
    public IAnnouncementModel provideAnnouncementModel() {
        return new AnnouncementModel();
    }
}
