/*
 * Shows the player controls for the current song: previous, play/pause, next, repeat, shuffle, a
 * seek bar and an "elapsed/total" time label. The fragment keeps no playback state of its own. It
 * reads and writes static fields on MusicService and AppState, and drives playback through
 * AppState.musicService. onCreateView binds the views and wires every listener only when the
 * current index lies inside the song list. onResume starts a refresh loop (startProgressUpdates
 * calling updatePlaybackUi) that re-posts itself each second while the player plays, and onPause
 * and onDestroy drop it. Title and artist reach the host activity through the static
 * SongInfoListener set in onAttach.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class UpperOneFragment extends Fragment{
	/**
	 * Runs the refresh loop on the main thread; onDestroy sets it to null, so the loop recreates
	 * it when needed.
	 */
	private Handler handler = new Handler();
	ImageButton previousButton,playPauseButton,nextButton;
	ImageButton repeatButton,shuffleButton;
	SeekBar progressBar;
	TextView timeText;
	/**
	 * Cached halves of the time label, joined as current + "/" + total.
	 */
	String currentTime="00:00";
	String totalTime="00:00";
	int counter=0;
	/**
	 * 0 before any pause or resume, 1 after onPause, 2 after onResume; setUserVisibleHint reads it
	 * to tell a return to the page.
	 */
	int visibilityState=0;
	MainActivity mainActivity;
	/**
	 * Static, so it outlives this instance. It is set to the host activity in onAttach, cleared
	 * in onDetach, and sendSongInfo skips it while null.
	 */
	public static SongInfoListener songInfoListener;
	private boolean scheduled=false;
	/**
	 * Implemented by the host activity, since onAttach casts the activity to it.
	 */
	interface SongInfoListener{
		public void updateSongInfo(String songname, String artistname, Uri uri,int iconRes);	
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// When the page comes into view it resets the service's phase and queue step, then pushes
		// the current title and artist again.
		if(isVisibleToUser){
			MusicService.phase=MusicService.Phase.first;
			if(MusicService.queueStep!=1)
			{
				MusicService.queueStep=1;
			}
			sendSongInfo();
			if(visibilityState==2){//came back
				if(!AppState.premium){
				}
			}

		}
		else
		{
			if(visibilityState>0){//page was displayed
			}
		}
	}

	/**
	 * Each run refreshes the UI and re-posts itself 1000 ms later only while the media player is
	 * playing, so the loop ends once playback stops and must be started again, as onResume does.
	 * An exception, such as a null player, is printed and also ends the loop.
	 */
	public void startProgressUpdates() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePlaybackUi();
				try {
					if(MusicService.mediaPlayer.isPlaying())
					{
						if(handler==null){
							handler=new Handler();
						}
						handler.postDelayed(this,1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * The pause state shows pausedPosition, idle changes nothing, and any other state updates only
	 * while the player is playing. playbackStage 1 means the seek bar maximum and the pause icon
	 * still need setting; the tick that sets them moves it to 2, so this happens once per start.
	 * Previous, next, seek, resume and onCreateView set it back to 1.
	 */
	public void updatePlaybackUi()
	{
		// Set elsewhere; cleared after sending so the song info goes out once per request.
		if(AppState.pendingSongInfo){
			sendSongInfo();
			AppState.pendingSongInfo=false;
		}
		Log.d("counter", String.valueOf(counter++));
		if(MusicService.playbackState.equals(MusicService.PlaybackState.pause)) {
			currentTime  = MusicService.formatDuration(String.valueOf(MusicService.pausedPosition));
			timeText.setText(currentTime+"/"+totalTime);
			// Set again on every paused tick, as the play/pause button does when it pauses.
			MusicService.closeRequested = true;
			if(AppState.viewMode==0){
				playPauseButton.setBackgroundResource(R.drawable.playselector);
			}
			progressBar.setProgress(MusicService.pausedPosition);
		}
		else if(!MusicService.playbackState.equals(MusicService.PlaybackState.idle))
		{
			if(MusicService.mediaPlayer.isPlaying()) {
				currentTime  = MusicService.getElapsedTime();
				int currentPos = MusicService.mediaPlayer.getCurrentPosition();
				progressBar.setProgress(currentPos);
				totalTime  = MusicService.getTotalTime();
				timeText.setText(currentTime + "/" + totalTime);
				if(AppState.playbackStage==1) {
					if (MusicService.mediaPlayer.isPlaying()) {
						if(!AppState.premium){
							onPlayStarted();
						}
						int totalDuration = MusicService.mediaPlayer.getDuration();
						progressBar.setMax(totalDuration);
          			if(AppState.viewMode==0){
						playPauseButton.setBackgroundResource(R.drawable.pauseselector);
           			}

						AppState.playbackStage=2;
					}
				}
			}
		}	
	}
	// Hook for the start of playback; currently does nothing.
	public void onPlayStarted()
	{
	}
	/**
	 * Falls back to "No Song Available" for both fields when the list is empty or the index is
	 * past its end. Info is sent only in viewMode 0 and only while a listener is attached.
	 */
	public void sendSongInfo()
	{
		String songname="No Song Available";
		String artistname="No Song Available";
		Log.d("UpperOne", "Current song pos : " + MusicService.currentIndex + " Size : " + AppState.songs.size());
		if(AppState.songs.size()>0&&MusicService.currentIndex<AppState.songs.size()) {
            songname = AppState.songs.get(MusicService.currentIndex).getTitle();
            artistname = AppState.songs.get(MusicService.currentIndex).getArtist();
        }
		if(songInfoListener!=null && AppState.viewMode==0)
		songInfoListener.updateSongInfo(songname, artistname, MusicService.currentArtUri,R.drawable.lthr_back);
	}

	@Override 
	public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	    // Throws ClassCastException unless the activity both implements SongInfoListener and is a
	    // MainActivity.
	    songInfoListener = (SongInfoListener) activity; 
	    mainActivity = (MainActivity) activity;

	} 
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The static listener lets go of this page's activity, unless a newer one took its place.
		if(songInfoListener==mainActivity){
			songInfoListener=null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only viewMode 0 has a layout of its own; any other mode shows that one, and the lookups
		// below rely on it.
		View view=null;
		if(AppState.viewMode==0){
			 view = inflater.inflate(R.layout.upper_one, container, false);
		}
		if(view==null){
			 view = inflater.inflate(R.layout.upper_one, container, false);
		}
		// Stage 1 makes the first playing tick set the seek bar maximum from the player's
		// duration.
		AppState.playbackStage=1;
		AppState.context=getActivity().getApplicationContext();
		AppState.packageName=getActivity().getPackageName();
		AppState.currentActivity=getActivity();
		previousButton=(ImageButton) view.findViewById(R.id.imageButton3);
		playPauseButton=(ImageButton) view.findViewById(R.id.imageButton2);
		nextButton=(ImageButton) view.findViewById(R.id.imageButton1);
		progressBar=(SeekBar) view.findViewById(R.id.seekBar1);
		repeatButton=(ImageButton) view.findViewById(R.id.imageButton5);
		shuffleButton=(ImageButton) view.findViewById(R.id.imageButton4);
		timeText=(TextView) view.findViewById(R.id.textView1);
		if(!AppState.premium) {
		}
		if(MusicService.playbackState.equals(MusicService.PlaybackState.play))
		{
			if(!AppState.premium) {
			}
			if(AppState.viewMode==0){
				playPauseButton.setBackgroundResource(R.drawable.pauseselector);
			}
			else if(AppState.viewMode==1){
			}
		}
		else
		{
			if(!AppState.premium) {
			}

		}
		// The time setup and all click and seek listeners below depend on this check. For example,
		// an empty list with index 0 fails it, so the buttons get no listeners at all.
		if(AppState.songs.size()>MusicService.currentIndex)
		{
			// Duration is parsed from the song's string field; if parsing fails, the error is
			// logged and the maximum stays 0.
			int duration=0;
			try {
				duration =Integer.parseInt(AppState.songs.get(MusicService.currentIndex).getDuration());
			} catch (Exception e) {
				Log.e("UpperOne", e.getMessage());
			}
			progressBar.setMax(duration);
			progressBar.setProgress(MusicService.pausedPosition);
			// A formatting failure is swallowed and leaves the label as it was.
			try {
				currentTime=MusicService.formatDuration(String.valueOf(MusicService.pausedPosition));
				totalTime=MusicService.formatDuration(AppState.songs.get(MusicService.currentIndex).getDuration());
				timeText.setText(currentTime+"/"+totalTime);
			} catch (Exception e) {
			}
			
			
			// As coded, lthr_repeat marks repeat on and lthr_repeat_onclick marks repeat off, both
			// here and in the listeners.
			if(MusicService.repeat)
			{
				if(AppState.viewMode==0){
					repeatButton.setBackgroundResource(R.drawable.lthr_repeat);
				}
				else if(AppState.viewMode==1){
				}
			}
			else
			{
				if(AppState.viewMode==0){
					repeatButton.setBackgroundResource(R.drawable.lthr_repeat_onclick);
				}
				else if(AppState.viewMode==1){
				}

			}

			
			repeatButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pressing repeat always turns shuffle off first, then flips repeat. With
					// shuffle on and repeat on, one press leaves both off.
					if(MusicService.shuffle)
					{
						if(AppState.viewMode==0){
							shuffleButton.setBackgroundResource(R.drawable.lthr_shuffle);
						}
						MusicService.shuffle=false;
					}	
					MusicService.repeat=!MusicService.repeat;
					if(!MusicService.repeat)
					{
						if(AppState.viewMode==0){
							repeatButton.setBackgroundResource(R.drawable.lthr_repeat_onclick);
						}
						
					}
					else
					{
						if(AppState.viewMode==0){
							repeatButton.setBackgroundResource(R.drawable.lthr_repeat);
						}
						
					}
					
				}
			});
			
			shuffleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicService.shuffle=!MusicService.shuffle;

					if(MusicService.shuffle){
						if(AppState.songs.size()>0)
						{
							// The original order is saved only when no saved copy exists, so
							// shuffling again keeps the first order rather than a shuffled one.
							if(AppState.originalSongs==null ||AppState.originalSongs.size()==0)
							{
								AppState.originalSongs=new ArrayList<Song>();
								AppState.originalSongs.addAll(AppState.songs);
							}
							Song nowplaying=AppState.songs.get(MusicService.currentIndex);
							long seed = System.nanoTime();
							// Shuffles the shared list in place. The current song is then found
							// again by identity, so it stays current at its new index.
							Collections.shuffle(AppState.songs, new Random(seed));
							MusicService.currentIndex=AppState.songs.indexOf(nowplaying);
							// Turning shuffle on while idle or paused starts playback through the
							// play/pause button's own click handler.
							if(MusicService.playbackState.equals(MusicService.PlaybackState.idle)||
									MusicService.playbackState.equals(MusicService.PlaybackState.pause))
							{
								playPauseButton.performClick();
							}
						}
					}
					else  {
						if(AppState.originalSongs!=null&&AppState.originalSongs.size()>0){
							// The saved order is restored only if it has the same size as the
							// current list, and the current index is found again by song id. If
							// the sizes differ, the saved copy is dropped and the shuffled order
							// stays. Either way the saved copy is cleared, so the next shuffle
							// takes a fresh one.
							if(AppState.originalSongs.size()==AppState.songs.size())
							{
								long playingID=AppState.songs.get(MusicService.currentIndex).getId();
								AppState.songs.clear();
								AppState.songs.addAll(AppState.originalSongs);
								AppState.originalSongs.clear();
								AppState.originalSongs=null;
								for(int i=0;i<AppState.songs.size();i++){
									if(AppState.songs.get(i).getId()==playingID){
										MusicService.currentIndex=i;
										break;
									}

								}
							}
							else{
								AppState.originalSongs.clear();
								AppState.originalSongs=null;
							}
						}
					}

					if(MusicService.shuffle)
					{
						if(AppState.viewMode==0){
							shuffleButton.setBackgroundResource(R.drawable.lthr_shuffle_onclick);
						}
						
					}
					else
					{
						if(AppState.viewMode==0){
							shuffleButton.setBackgroundResource(R.drawable.lthr_shuffle);
						}

					}
					// Any shuffle press, on or off, ends with repeat forced on. Shuffle off with
					// repeat off leaves repeat on.
					if(!MusicService.repeat)
					{
						MusicService.repeat=!MusicService.repeat;
						if(AppState.viewMode==0){
							repeatButton.setBackgroundResource(R.drawable.lthr_repeat);
						}
					}
					
				}
			});
			
			previousButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AppState.songs.size()>0)
					{
						if(!AppState.premium) {
						}
						// The pause icon is set before the service call; playbackStage 1 then lets
						// the next tick reset the seek bar maximum for the new song.
						if(AppState.viewMode==0){
							playPauseButton.setBackgroundResource(R.drawable.pauseselector);
						}

						AppState.musicService.playPrevious();
						AppState.playbackStage=1;
						AppState.musicService.updateNotification();
						sendSongInfo();
						
						
					}
					else
					{
						Toast.makeText(getActivity(), "No Song Available", Toast.LENGTH_LONG).show();
					}
					
				}
			});
			
			nextButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AppState.songs.size()>0)
					{
						if(!AppState.premium) {
							onPlayStarted();
						}

						if(AppState.viewMode==0){
							playPauseButton.setBackgroundResource(R.drawable.pauseselector);
						}
						
						AppState.musicService.playNext();
						AppState.playbackStage=1;
						AppState.musicService.updateNotification();
						sendSongInfo();

					}
					else
					{
						Toast.makeText(getActivity(), "No Song Available", Toast.LENGTH_LONG).show();
					}
					// Runs whether or not the list had songs: if the interstitial is loaded,
					// adActivity is opened with request code 67.
					if(MainActivity.interstitialAd.isLoaded()){
						Intent adIntent=new Intent(getActivity(), adActivity.class);
						startActivityForResult(adIntent,67);
					}
				}
			});
			playPauseButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AppState.songs.size()>0) {
						// Idle goes through resumePlayback, which starts and seeks to the saved
						// position; any other state is toggled. The state after the call then
						// picks the icon and the follow-up steps.
						if (MusicService.playbackState.equals(MusicService.PlaybackState.idle)) {
							resumePlayback();
						} else {
							AppState.musicService.togglePlayPause();
							// Caches the formatted duration of the current song in AppState.
							AppState.lastDuration = MusicService.formatDuration(AppState.songs.get(MusicService.currentIndex).getDuration());
						}
						if (MusicService.playbackState.equals(MusicService.PlaybackState.pause))
						{
							// A pause from this button marks the mode as the user's choice and
							// sets closeRequested, as the paused refresh tick also does.
							MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
							if (!AppState.premium) {
							}
          					if(AppState.viewMode==0){
								playPauseButton.setBackgroundResource(R.drawable.playselector);
         					}
							scheduled=false;
							AppState.userPaused=false;
							MusicService.closeRequested = true;

							AppState.musicService.updateNotification();
						} else if (MusicService.playbackState.equals(MusicService.PlaybackState.play))
						{
							AppState.musicService.updateNotification();
							AppState.playbackStage = 1;
							if (!AppState.premium) {
								onPlayStarted();
							}
          					if(AppState.viewMode==0){
								playPauseButton.setBackgroundResource(R.drawable.pauseselector);
         					}

						}
					}
					else
					{
						Toast.makeText(getActivity(), "No Song Available", Toast.LENGTH_LONG).show();
					}
				}
			});
			progressBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
		        
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        	if(AppState.songs.size()>0) {
						// Starts playback before seeking, in the same order as resumePlayback, and
						// uses the position recorded while dragging.
						AppState.musicService.startPlayback();

						MusicService.mediaPlayer.seekTo(MusicService.pausedPosition);
						AppState.playbackStage=1;
          				if(AppState.viewMode==0){
							playPauseButton.setBackgroundResource(R.drawable.pauseselector);
         				}

						if (!AppState.premium) {
						 onPlayStarted();
						}
						AppState.musicService.updateNotification();
					}
		        }
		        
		        @Override
		        public void onStartTrackingTouch(SeekBar seekBar) 
		        {
					if(AppState.songs.size()>0) {
						// Setting the pause state makes refresh ticks show pausedPosition, which
						// onProgressChanged updates as the thumb moves.
						MusicService.playbackState = MusicService.PlaybackState.pause;
					}

		        }
		        
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		            // Only drags by the user count; the refresh loop's own setProgress calls
		            // report false and leave pausedPosition alone.
		            if(fromUser){
						MusicService.pausedPosition=progressValue;
						
		            }
		        }
		    });
		}
		
		return view;
	}

	@Override
	public void onDestroy() { 
	    // Drops any queued refresh before the handler is set to null.
	    handler.removeCallbacksAndMessages(null);
	    scheduled=false;
	    handler=null;
		super.onDestroy(); 
	}

	@Override
	public void onPause() {
		super.onPause();
		visibilityState=1;
		if(!AppState.premium) {
		}
		// Stops the refresh loop while the page is not in the foreground; onResume restarts it.
		handler.removeCallbacksAndMessages(null);
		Log.d("UpperOne", "onPause");


	}
	@Override
	public void onResume() {
		super.onResume();
		visibilityState=2;
		// Stage 1 makes the first tick after returning set the seek bar maximum and the pause icon
		// again.
		AppState.playbackStage=1;
		if(!AppState.premium){
			new AsyncTask<Void, Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();
			
		}
		// Clears queued runs first so that two refresh loops never run at once, which would double
		// the update rate.
		handler.removeCallbacksAndMessages(null);
		startProgressUpdates();
		Log.d("UpperOne", "onResume");
		if(!MusicService.shuffle)
		{
			if(AppState.viewMode==0){
				shuffleButton.setBackgroundResource(R.drawable.lthr_shuffle);
			}

		}
		else
		{
			if(AppState.viewMode==0){
				shuffleButton.setBackgroundResource(R.drawable.lthr_shuffle_onclick);
			}
		}
		if(MusicService.repeat)
		{
			if(AppState.viewMode==0){
				repeatButton.setBackgroundResource(R.drawable.lthr_repeat);
			}

		}
		else
		{
			if(AppState.viewMode==0){
				repeatButton.setBackgroundResource(R.drawable.lthr_repeat_onclick);
			}

		}
		// Reshuffles on resume while shuffle is on, keeping the current song current by finding it
		// again. The saved original order is not touched.
		if(AppState.shuffleOnResume)
		{
			if(MusicService.shuffle&&AppState.songs.size()>0)
			{
				Song nowplaying=AppState.songs.get(MusicService.currentIndex);
				long seed = System.nanoTime();
				Collections.shuffle(AppState.songs, new Random(seed));
				MusicService.currentIndex=AppState.songs.indexOf(nowplaying);
			}	
		}
		
	}
	 
	public static int defaultMode=1;
	/**
	 * Starts the service, seeks to pausedPosition, then broadcasts the current song's metadata
	 * only when the index is inside the list.
	 */
	public void resumePlayback()
	{

		AppState.musicService.startPlayback();
		MusicService.mediaPlayer.seekTo(MusicService.pausedPosition);
		if(!AppState.premium){
		}
		if(AppState.songs.size()>MusicService.currentIndex)
		MusicService.broadcastMetaChanged(AppState.songs.get(MusicService.currentIndex));
	}
}
