/*
 * Callback that a pager page calls to build its view when the fragment creates one, given the
 * context, inflater, container and saved state.
 */
package com.cydedor.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface GenericViewCreator {

    View GetView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
