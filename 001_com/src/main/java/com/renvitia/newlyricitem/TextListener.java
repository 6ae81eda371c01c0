package com.renvitia.newlyricitem;

public interface TextListener {
    void onTextChanged(String text);
}
