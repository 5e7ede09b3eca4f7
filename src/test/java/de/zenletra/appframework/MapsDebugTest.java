package de.zenletra.appframework;

import org.junit.Test;

import com.oscard.app.R;

import de.zenletra.appframework.fragments.CustomSupportMapFragment;
import de.zenletra.appframework.fragments.FragmentgetPois;

public class MapsDebugTest extends MapsTestSupport {
	@Test
	public void debug() {
		ActivityMain main = startApp();
		openNavigationEntry(main, "Karte");
		FragmentgetPois pois = waitForFragment(main, FragmentgetPois.class);
		CustomSupportMapFragment mapFragment = (CustomSupportMapFragment) pois.getChildFragmentManager().findFragmentById(R.id.map_container);
		System.out.println("DBG mapfrag " + mapFragment);
		MapsPlayServicesDouble playServices = new MapsPlayServicesDouble();
		mapFragment.onMapReady(playServices.newMap());
		for (int i = 0; i < 20; i++) idle();
		try { playServices.cameraIdle(); } catch (Exception e) { throw new RuntimeException(e); }
		for (int i = 0; i < 5; i++) idle();
		System.out.println("DBG markers " + playServices.markers.size());
		for (com.google.android.gms.maps.model.MarkerOptions m : playServices.markers) System.out.println("DBG m " + m.getTitle() + " " + m.getPosition());
		System.out.println("DBG calls " + mServer.received("getPois"));
	}
}
