package de.zenletra.appframework;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Test double of the Google Play services map (absent on this host): what Play services would
 * hand the app through getMapAsync. It draws nothing; it keeps the markers the app adds to the map.
 */
final class MapsPlayServicesDouble {
	/** The options of every marker added to the map, in order. */
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/** The markers on the map now: added and not removed. */
	final List<MarkerOptions> shown = new ArrayList<MarkerOptions>();
	/**
	 * Maps each marker's options to the marker handed back to the app, so shownMarker returns that
	 * same object.
	 */
	private final Map<MarkerOptions, Object> mMarkers = new HashMap<MarkerOptions, Object>();
	/** The listeners and adapters the app set, by the name of their setter. */
	private final Map<String, Object> mListeners = new HashMap<String, Object>();
	/**
	 * Holds the setter's parameter type, so call() finds the method on the listener's interface
	 * rather than on its implementing class.
	 */
	private final Map<String, Class<?>> mListenerTypes = new HashMap<String, Class<?>>();
	/**
	 * One counter serves marker ids and every int or String answer, so no two answers are the
	 * same.
	 */
	private int mIds = 0;

	/** Sets up the map factories, as MapsInitializer does with Play services. */
	MapsPlayServicesDouble() {
		// The app's calls to CameraUpdateFactory and BitmapDescriptorFactory now reach recording
		// proxies.
		CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class));
		BitmapDescriptorFactory.zza(proxy(zze.class));
	}

	/** A map as Play services would hand it over through getMapAsync. */
	GoogleMap newMap() {
		return new GoogleMap(proxy(IGoogleMapDelegate.class));
	}

	/** The camera has settled (as after the user moved the map): the map tells its camera-idle listener. */
	void cameraIdle() throws Exception {
		call("setOnCameraIdleListener", "onCameraIdle");
	}

	/** The map calls the listener the app set with this setter, as Play services would on a user's tap. */
	Object call(String setter, String method, Object... args) throws Exception {
		// If no listener was set with this setter, nothing is called and the result is null.
		// Methods match by name and argument count only, and the first match wins.
		for (Method m : mListeners.containsKey(setter) ? mListenerTypes.get(setter).getMethods() : new Method[0]) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				return m.invoke(mListeners.get(setter), args);
			}
		}
		return null;
	}

	/** The map's own marker (its delegate) for the shown marker with this title. */
	Object shownMarker(String title) {
		for (MarkerOptions options : shown) {
			if (title.equals(options.getTitle())) {
				return mMarkers.get(options);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> T proxy(final Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			@Override
			public Object invoke(Object self, Method method, Object[] args) {
				// An added marker goes into both lists. markers keeps every marker ever added,
				// while shown loses them on clear or remove.
				if (method.getName().equals("addMarker") && args != null && args[0] instanceof MarkerOptions) {
					// Both lists are guarded by the monitor of markers, which the tests also take
					// when reading.
					synchronized (markers) {
						markers.add((MarkerOptions) args[0]);
						shown.add((MarkerOptions) args[0]);
						mMarkers.put((MarkerOptions) args[0], marker((MarkerOptions) args[0]));
					}
					return mMarkers.get(args[0]);
				}
				// clear empties only shown, so markers still holds everything added before.
				if (method.getName().equals("clear")) {
					synchronized (markers) {
						shown.clear();
					}
				}
				// Every one-argument setter is recorded, listener or not. A later call to the same
				// setter replaces the earlier value.
				if (method.getName().startsWith("set") && args != null && args.length == 1) {
					mListeners.put(method.getName(), args[0]);
					mListenerTypes.put(method.getName(), method.getParameterTypes()[0]);
				}
				// A proxy is equal only to itself.
				if (method.getName().equals("equals")) {
					return self == args[0];
				}
				return answer(method.getReturnType());
			}
		});
	}

	/** A marker on the map: it keeps its own options; it is equal only to itself. */
	private Object marker(final MarkerOptions options) {
		// Ids run "m0", "m1" and so on, taken from the shared counter.
		final String id = "m" + (mIds++);
		return Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[] {zzt.class}, new InvocationHandler() {
			@Override
			public Object invoke(Object self, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("remove")) {
					synchronized (markers) {
						shown.remove(options);
					}
				} else if (name.equals("setPosition")) {
					// A move is written into the options themselves, so getPosition and both lists
					// follow it.
					options.position((LatLng) args[0]);
				}
				return name.equals("getId") ? id : name.equals("getPosition") ? options.getPosition()
						: name.equals("getTitle") ? options.getTitle()
						: name.equals("zzj") ? (Object) (args == null ? System.identityHashCode(self) : (Object) (self == args[0]))
						: name.equals("equals") ? (Object) (self == args[0]) : answer(method.getReturnType());
			}
		});
	}

	private Object answer(Class<?> type) {
		// Default position: latitude 52.52, longitude 13.40. The camera sits there at zoom 21.
		LatLng origin = new LatLng(52.52, 13.40);
		if (type == void.class) {
			return null;
		} else if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			// Each int answer takes the next counter value.
			return mIds++;
		} else if (type == float.class) {
			return 10f;
		} else if (type == double.class || type == long.class) {
			return type == double.class ? (Object) 0d : (Object) 0L;
		} else if (type == String.class) {
			return "m" + (mIds++);
		} else if (type == IObjectWrapper.class) {
			return ObjectWrapper.wrap(new Point(0, 0));
		} else if (type == CameraPosition.class) {
			return new CameraPosition(origin, 21f, 0f, 0f);
		} else if (type == LatLng.class) {
			return origin;
		} else if (type == VisibleRegion.class) {
			// The visible region is the box from 50 to 55 north and 10 to 15 east, given by its
			// four corners.
			LatLngBounds bounds = new LatLngBounds(new LatLng(50, 10), new LatLng(55, 15));
			return new VisibleRegion(bounds.southwest, new LatLng(50, 15), new LatLng(55, 10), bounds.northeast, bounds);
		} else if (type.isInterface()) {
			return proxy(type);
		}
		return null;
	}
}
