/*
 * Stores a Context from its constructor in a private field that this class never reads.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Context;

public class ContextHolder {

	private Context context;
	
	public ContextHolder(Context context){
		this.context=context;
	}
	

}
