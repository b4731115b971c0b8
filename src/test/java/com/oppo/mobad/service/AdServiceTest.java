/*
 * Checks that AdService is declared in the manifest, since getServiceInfo throws otherwise, then
 * creates it with Robolectric. It calls onStartCommand directly with start id 1, because create()
 * does not start the service. It asserts START_STICKY and a null binder, then destroys the
 * service.
 */
package com.oppo.mobad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The ad service: the declared service starts, refuses binding and stops. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    @Test
    public void startsRefusesBindingAndStops() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), AdService.class);
        RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(name, 0); // declared, else it throws
        Intent intent = new Intent().setComponent(name);
        ServiceController<AdService> service = Robolectric.buildService(AdService.class, intent).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(intent, 0, 1));
        assertNull(service.get().onBind(intent));
        service.destroy();
    }
}
