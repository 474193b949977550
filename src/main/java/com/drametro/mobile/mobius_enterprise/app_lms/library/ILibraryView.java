/*
 * Callbacks that the library screen implements so the presenter can hand it fetched categories and
 * courses, report errors and toast messages, and drive per-row download progress, completion and
 * deletion by row id or position.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

import java.util.List;

public interface ILibraryView {

    void addLibraryObjects(List<LibraryCategoryModel> list, List<LibraryCourseModel> list2, String jsonRaw);

    void processError(String errorMessage);

    void showToast(String message);

    void updateContentProgress(String mCourseDownloadProgress, int rowId);

    void processDownloadedContent(int rowId);

    void deleteCourse(int position);

    void openDeleteDialog(int position);

}
