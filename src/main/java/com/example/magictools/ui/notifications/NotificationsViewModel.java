package com.example.magictools.ui.notifications;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    /** Its value only triggers NotificationsFragment's observer, which builds the list. */
    public MutableLiveData<String> text = new MutableLiveData<>("menu");
}
