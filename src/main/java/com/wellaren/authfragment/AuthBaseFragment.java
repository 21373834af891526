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
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
}
