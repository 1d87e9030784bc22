/*
 * A dialog offering to remove ads: watching a video ad, buying the pro version, or declining. The
 * two offer buttons post an action code to a BaseViewModel scoped to the host activity and then
 * close the dialog, so the choice reaches anything sharing that activity's view model. The dialog
 * itself is built in onCreateDialog, and its visible content comes from the layout inflated in
 * onCreateView.
 */
package com.cydedor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.cydedor.viewmodel.BaseViewModel;

public class RemoveAdFragment extends DialogFragment {

    public static RemoveAdFragment newInstance() {
        return new RemoveAdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remove_ad, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A full-size empty RelativeLayout becomes the initial content; this lets the window size
        // be set on a dialog that already has a view.
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rl);
        // Width fills the screen while height wraps the content.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do not close it; only the three buttons do.
        setCancelable(false);
        return dialog;
    }

    private BaseViewModel viewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the activity as owner returns the same BaseViewModel instance the activity and its
        // other fragments get. The factory only creates one the first time.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(BaseViewModel.class);

        view.findViewById(R.id.optionCardWatchAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is posted before dismiss so the choice is recorded even though the
                // dialog closes at once.
                viewModel.setAction(BaseViewModel.ACTION_SHOW_VIDEOAD);
                dismiss();
            }
        });

        view.findViewById(R.id.optionCardBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.setAction(BaseViewModel.ACTION_FORWARD_PROVERSION);
                dismiss();
            }
        });

        // Declining posts no action and only closes the dialog.
        view.findViewById(R.id.butNoThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
