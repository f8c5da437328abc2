/*
 * Operations a hosting activity offers its fragments to replace, add or remove one.
 */
package com.torritor.sy.sdk.core.base;

/**
 * 容器 Activity 提供给其 Fragment 的操作
 */
public interface FragmentActivityEvent {

    void replace(BaseFragment fragment);

    void add(BaseFragment fragment);

    void remove(BaseFragment fragment);
}
