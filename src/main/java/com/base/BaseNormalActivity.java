package com.base;

/**
 * Base of the full-screen and dialog-like screens (start, login, player, share, picture preview);
 * same behaviour as BaseActivity.
 */
public class BaseNormalActivity extends BaseActivity {
}
