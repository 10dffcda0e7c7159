package com.base;

/**
 * Base of MainActivity, which hosts the tab fragments; same behaviour as BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
