/*
 * Tests the reflection-based JSON mapping in BaseEntity: fields are filled from keys of the same
 * name, string numbers are converted, unknown keys are ignored and absent keys are left null.
 */
package com.fenrero.sdk.base;

import static org.junit.Assert.*;

import com.fenrero.sdk.ui.membercenter.entity.RechargeDetail;
import com.fenrero.sdk.ui.membercenter.entity.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {

    @Test
    public void fieldsAreFilledByNameAndType() throws Exception {
        User u = BaseEntity.createEntityFromJson(
                new JSONObject("{\"username\":\"u1\",\"sex\":\"2\",\"show_coupon\":1,\"x\":1}"), User.class);
        assertEquals("u1", u.username);
        assertEquals(2, u.sex);
        assertEquals(1, u.show_coupon);
        assertNull(u.mobile);
        // A null object still yields an entity, only with its fields unset.
        assertNull(BaseEntity.createEntityFromJson(null, User.class).username);
    }

    @Test
    public void listIsReadFromTheArrayAndNullWhenMissing() throws Exception {
        JSONObject data = new JSONObject("{\"list\":[{\"bizno\":\"b1\",\"is_open\":true},{\"bizno\":\"b2\"}]}");
        // Builds one entity per array element; b2 lacks is_open and still maps.
        List<RechargeDetail> list = BaseEntity.getListByReflect(data, "list", RechargeDetail.class);
        assertEquals(2, list.size());
        assertTrue(list.get(0).is_open);
        assertEquals("b2", list.get(1).bizno);
        // A missing key or a null object gives null rather than an empty list, and a non-object
        // element throws JSONException.
        assertNull(BaseEntity.getListByReflect(data, "rows", RechargeDetail.class));
        assertNull(BaseEntity.getListByReflect(null, "list", RechargeDetail.class));
        try {
            BaseEntity.getListByReflect(new JSONObject("{\"list\":[1]}"), "list", RechargeDetail.class);
            fail();
        } catch (JSONException expected) {
        }
    }
}
