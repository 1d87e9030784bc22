/*
 * Shares one LiveData of integer action codes, such as the ACTION_ constants, between setAction
 * and observers obtained through getAdActionObservable.
 */
package com.cydedor.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BaseViewModel extends AndroidViewModel {
    public static final int ACTION_FORWARD_PROVERSION = 0x1;
    public static final int ACTION_SHOW_VIDEOAD = 0x2;

    private MutableLiveData<Integer> removeAdAction = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getAdActionObservable(){
        return this.removeAdAction;
    }

    /**
     * LiveData.setValue must run on the main thread and notifies active observers immediately.
     */
    public void setAction(int action){
        this.removeAdAction.setValue(action);
    }
}
