/*
 * Shows the items of one multi-item post in a two-column grid. It takes them either from a
 * carousel JSON string passed in the intent or, when none is passed, by posting the post's code to
 * AppFields.GET_MULTI_PICS. The pictures list is shared with PictureAdapter, so each load clears
 * and refills it and then calls notifyDataSetChanged. Pull-to-refresh repeats whichever source is
 * in use. Tapping an item opens a video screen, a full-image screen or another instance of this
 * screen, depending on the item's media type.
 */
package com.selsaro.velnodor.Activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppFields;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.Picture;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PictureAdapter;
import network.ApiJsonRequest;
import network.NetworkManager;
import com.selsaro.velnodor.utils.InternetConnectionCheck;
import com.selsaro.velnodor.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiplePicsActivity extends AppCompatActivity {

	ArrayList<Picture>pictures=new ArrayList<>();
	RecyclerView recyclerView;

	private boolean has_next_page=false;
	SwipeRefreshLayout swipeRefreshLayout;
	PictureAdapter adapter;

	String code,username;
	View emptyView;
	View errorView;
	/**
	 * Non-null only when the intent carried a carousel string that parsed. The refresh listener
	 * uses it to choose between the local parse and the network request.
	 */
	JSONArray carouselArray;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_muliple_pics);
		SharedPref.init(this);



		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emptyView=findViewById(R.id.emptyView);
		errorView=findViewById(R.id.errorView);
		recyclerView=(RecyclerView)findViewById(R.id.pics_list);
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
		AppUtils.setColorScheme(swipeRefreshLayout);

		recyclerView.setLayoutManager(new GridLayoutManager(this,2));
		adapter=new PictureAdapter(this,pictures);
		recyclerView.setAdapter(adapter);

		AppUtils.showBannerAds((AdView)findViewById(R.id.adView));


		// With no extras nothing loads, and the grid stays empty until a refresh, which then calls
		// loadData with code still null.
		if (getIntent().getExtras()!=null){
			code=getIntent().getExtras().getString("code");
			username=getIntent().getExtras().getString("username");
			if(getIntent().getExtras().getString("carousel")!=null){
				try {
					carouselArray=new JSONArray(getIntent().getExtras().getString("carousel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadCarousel();
			}else{
				loadData();
			}

		}

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(carouselArray!=null){
					loadCarousel();
				}else{
					loadData();
				}
			}
		});

		recyclerView.setHasFixedSize(true);
		adapter.setListener(new AdapterOnClickListener() {
			@Override
			public void onClick(View v, int position) {
				// The position indexes the shared list directly. It matches the adapter's rows
				// only because both use the same ArrayList.
				gotoNextPage(pictures.get(position));
			}

			@Override
			public void onLongClick(View v, int position) {

			}
		});
	}

	private void gotoNextPage(Picture picture) {
		// A "sidecar" item opens another instance of this screen. It passes the item's carousel
		// when there is one; otherwise the new screen fetches the items by short code.
		if(picture.getMedia_type().equals("sidecar")){
			Intent intent=new Intent(MultiplePicsActivity.this,MultiplePicsActivity.class);
			intent.putExtra("code",picture.getShort_code());
			intent.putExtra("username",picture.getUsername());
			if(picture.getCarousel()!=null){
				intent.putExtra("carousel",picture.getCarousel().toString());
			}
			startActivity(intent);
		}else if(picture.getMedia_type().equals("video")){
			Intent intent=new Intent(MultiplePicsActivity.this,VideoShowActivity.class);
			// Either video extra may be missing, so only non-null values are attached.
			if(picture.getGet_link()!=null){
				intent.putExtra("media_link",picture.getGet_link());
			}
			if(picture.getVideo_url()!=null){
				intent.putExtra("video_url",picture.getVideo_url());
			}
			intent.putExtra("username",picture.getUsername());
			startActivity(intent);
		}else{
			// Any other media type, including "image", opens FullImageActivity with the image URL.
			Intent intent=new Intent(MultiplePicsActivity.this,FullImageActivity.class);
			intent.putExtra("image",picture.getImage());
			intent.putExtra("username",picture.getUsername());
			startActivity(intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadData() {
		swipeRefreshLayout.setRefreshing(true);
		JSONObject jsonRequest=new JSONObject();
		try {
			jsonRequest.put("code",code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiJsonRequest request=new ApiJsonRequest(Request.Method.POST, AppFields.GET_MULTI_PICS,
				jsonRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				swipeRefreshLayout.setRefreshing(false);
				// The list is cleared only when a reply arrives, so old items stay visible while
				// the request runs. A reply whose status is false leaves the list empty and shows
				// emptyView.
				pictures.clear();
				try {
					if(response.getBoolean("status")){
						JSONArray data=response.getJSONArray("media");
						for(int i=0;i<data.length();i++){
							JSONObject dataObject=data.getJSONObject(i);
							// Gson maps each media object onto Picture. Its username is then set
							// to the one passed to this screen, so every item carries the same
							// name.
							Picture picture=new Gson().fromJson(dataObject.toString(),Picture.class);
							picture.setUsername(username);
							System.out.println("data->"+picture.getCaption());
							pictures.add(picture);
						}

					}
				} catch (JSONException e) {
					// A JSON error partway through keeps the items parsed before it, and they are
					// still shown.
					e.printStackTrace();
				}

				if(pictures.size()==0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				swipeRefreshLayout.setRefreshing(false);
				errorView.setVisibility(View.VISIBLE);
			}
		});

		// The request is always built but queued only when InternetConnectionCheck reports a
		// connection; otherwise errorView shows straight away and the spinner stops.
		if(InternetConnectionCheck.isInternetAvailable(this)){
			errorView.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(true);
			NetworkManager.getInstance(this).addToRequestQueue(request);
		}else{
			swipeRefreshLayout.setRefreshing(false);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void loadCarousel() {
		// No request is made here, so the refresh indicator is cleared at once, including after a
		// pull-to-refresh.
		swipeRefreshLayout.setRefreshing(false);

		pictures.clear();
		try {

			for (int i=0;i<carouselArray.length();i++){
				JSONObject carouselObject=carouselArray.getJSONObject(i);
				Picture picture=new Picture();
				picture.setId(carouselObject.getString("id"));
				picture.setUsername(username);

				// media_type 1 is an image, 2 is a video
				if(carouselObject.getInt("media_type")==1){
					picture.setMedia_type("image");
					// Only the first entry of image_versions2.candidates is used as the item's
					// image.
					String image=carouselObject.getJSONObject("image_versions2").getJSONArray("candidates")
							.getJSONObject(0).getString("url");
					picture.setImage(image);
					pictures.add(picture);

				}else if(carouselObject.getInt("media_type")==2){
					// This inner catch skips only this video when one of its keys is missing, and
					// the loop goes on. A missing key in an image item instead ends the whole loop
					// through the outer catch, keeping the items added before it. Items with any
					// other media_type are left out.
					try {
						picture.setMedia_type("video");
						String image=carouselObject.getJSONObject("image_versions2").getJSONArray("candidates")
								.getJSONObject(0).getString("url");
						picture.setImage(image);
						String video_url=carouselObject.getJSONArray("video_versions").getJSONObject(0).getString("url");
						picture.setVideo_url(video_url);
						pictures.add(picture);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(pictures.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}


}
