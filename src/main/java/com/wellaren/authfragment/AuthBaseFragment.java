package com.wellaren.authfragment;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;

public class AuthBaseFragment extends Fragment {
	protected AuthLoadingListener loadingListener;

	protected void showToast(int id) {
		showToast(getString(id));
	}

	protected void showToast(CharSequence text) {
		// A task that ends after the fragment left its activity has nothing to show on.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		}
	}
}
