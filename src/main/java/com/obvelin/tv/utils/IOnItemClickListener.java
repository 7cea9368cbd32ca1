package com.obvelin.tv.utils;

public interface IOnItemClickListener {

    public void onItemClickListener(int index);
}
