package ru.pelraro.sport;

public final class Manifest { 
	public static final class permission { 
		/**
		 * Permission name for GCM message delivery, scoped to this app's package.
		 */
		public static final String C2D_MESSAGE="ru.pelraro.sport.permission.C2D_MESSAGE"; 
	} 
}
