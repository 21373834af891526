/*
 * Subclasses implement a no-argument doInBackground, and String params passed to execute are
 * ignored.
 */
package com.wellaren.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask<String, Void, Object> {
	@Override
	protected final Object doInBackground(String... params) {
		return doInBackground();
	}

	protected abstract Object doInBackground();
}
