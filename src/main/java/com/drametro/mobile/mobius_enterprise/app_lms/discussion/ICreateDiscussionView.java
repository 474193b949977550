package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

/**
 * contract between presenter and corresponding view component
 */
public interface ICreateDiscussionView
{
}
