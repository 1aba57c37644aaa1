package com.example.mspaopao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
