/*
 * Relays between the library screen and LibraryModel: fetch requests go down to the model, and its
 * parsed lists, errors and toast messages pass to the view unchanged. The model field starts null,
 * so setLibraryModel must run before getPublicDigitalLibrary.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

import java.util.List;

public class LibraryPresenter implements LibraryModel.IonLibraryModelListener {

    private ILibraryView mILibraryView;
    private LibraryModel mLibraryModel;

    public LibraryModel getLibraryModel() {
        return mLibraryModel;
    }

    public void setLibraryModel(LibraryModel libraryModel) {
        mLibraryModel = libraryModel;
    }

    public LibraryPresenter(ILibraryView iLibraryView) {
        this.mILibraryView = iLibraryView;
    }

    public void getPublicDigitalLibrary(int categoryId, String token) {
        mLibraryModel.getPublicDigitalLibrary(categoryId, token);
    }

    @Override
    public void onPublicDigitalLibraryResponse(List<LibraryCategoryModel> list, List<LibraryCourseModel> list2, String errorObjectString) {
        mILibraryView.addLibraryObjects(list, list2, errorObjectString);
    }

    @Override
    public void onError(String errorMessage) {
        mILibraryView.processError(errorMessage);
    }

    public void showToast(String message) {
        mILibraryView.showToast(message);
    }
}
