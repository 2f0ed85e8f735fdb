/*
 * Null-tolerant helpers for collections, maps, arrays and org.json values. A null input counts as
 * size zero and as empty, and index or key lookups return null instead of throwing. The size
 * methods feed isEmpty, and isEmpty in turn backs isNotEmpty, so each overload family shares the
 * same null rule. Most methods first call PatchProxy.proxy and return that result instead when
 * isSupported is set.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CollectionUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * A null map becomes the shared immutable empty map, so callers can read or iterate the result
     * but must not put into it.
     */
    public static <K,V> Map<K, V> orEmptyMap(Map<K, V> map){
        return map!=null?map:Collections.<K,V>emptyMap();
    }
    public static <T> int sizeOf(Collection<T> collection){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{collection},null,changeQuickRedirect,true,163,new Class[]{Collection.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // A null collection counts as 0, so sizeOf(null) cannot be told apart from sizeOf of an
        // empty list.
        return collection!=null?collection.size():0;
    }
    public static int lengthOf(JSONArray jsonArray){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonArray},null,changeQuickRedirect,true,165,new Class[]{JSONArray.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        return jsonArray!=null?jsonArray.length():0;
    }
    public static int lengthOf(JSONObject jsonObject){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonObject},null,changeQuickRedirect,true,166,new Class[]{JSONObject.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // For a JSONObject this counts keys, and null gives 0.
        return jsonObject!=null?jsonObject.length():0;
    }
    /**
     * Unlike the size methods, this one is not routed through PatchProxy.
     */
    public static int arrayLength(Object[] array){
        return array!=null?array.length:0;
    }
    public static <K, V> V safeGet(Map<K, V> map,K key){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{map,key},null,changeQuickRedirect,true,168,new Class[]{Map.class,Object.class},Object.class);
        if(proxyResult.isSupported){
            return (V) proxyResult.result;
        }
        // A null map, a missing key and a key mapped to null all return null.
        if(map!=null){
            return map.get(key);
        }
        return null;
    }
    public static <T> T safeGet(List<T> list,int index){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{list,new Integer(index)},null,changeQuickRedirect,true,167,new Class[]{List.class,int.class},Object.class);
        if(proxyResult.isSupported){
            return (T) proxyResult.result;
        }
        // The bounds check runs before get. For a list of size 3, indexes 0 to 2 return elements
        // while -1 or 3 return null. A stored null element also returns null, so a null result
        // does not by itself mean the index was out of range.
        if(list!=null&&index>=0&&sizeOf(list)>index){
            return list.get(index);
        }
        return null;
    }
    public static <T> T safeGet(T[] array,int index){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{array,new Integer(index)},null,changeQuickRedirect,true,169,new Class[]{Object[].class,int.class},Object.class);
        if(proxyResult.isSupported){
            return (T) proxyResult.result;
        }
        // Applies the same bounds rule as the list version, and arrayLength makes a null array
        // fail the check.
        if(array!=null&&index>=0&&arrayLength(array)>index){
            return array[index];
        }
        return null;
    }
    public static <T> List<T> orEmptyList(List<T> list){
        // Collections.emptyList is immutable, so calling add on the result throws
        // UnsupportedOperationException when the input was null.
        return list!=null?list:Collections.<T>emptyList();
    }
    public static <T> Set<T> orEmptySet(Set<T> set){
        // A null set becomes the immutable empty set, under the same rule as the list version.
        return set!=null?set:Collections.<T>emptySet();
    }
    public static int sizeOf(Map map){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{map},null,changeQuickRedirect,true,164,new Class[]{Map.class},int.class);
        if(proxyResult.isSupported){
            return (Integer) proxyResult.result;
        }
        // The raw Map overload accepts maps of any type parameters, and null gives 0.
        return map!=null?map.size():0;
    }

    public static <T> boolean isEmpty(Collection<T> collection){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{collection},null,changeQuickRedirect,true,170,new Class[]{Collection.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // Empty means size 0, so both null and an empty collection return true.
        return sizeOf(collection)==0;
    }
    public static boolean isEmpty(Map map){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{map},null,changeQuickRedirect,true,171,new Class[]{Map.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        return sizeOf(map)==0;
    }
    public static <T> boolean isEmpty(T[] array){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{array},null,changeQuickRedirect,true,172,new Class[]{Object[].class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // A null array and a zero-length array both count as empty.
        return arrayLength(array)==0;
    }
    public static boolean isEmpty(JSONArray jsonArray){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonArray},null,changeQuickRedirect,true,173,new Class[]{JSONArray.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // Goes through lengthOf, so a null JSONArray counts as empty.
        return lengthOf(jsonArray)==0;
    }
    public static boolean isEmpty(JSONObject jsonObject){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonObject},null,changeQuickRedirect,true,174,new Class[]{JSONObject.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // A JSONObject with no keys counts as empty, and so does null.
        return lengthOf(jsonObject)==0;
    }
    public static <T> boolean isNotEmpty(T[] array){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{array},null,changeQuickRedirect,true,176,new Class[]{Object[].class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // Negates isEmpty exactly: true for a non-null array with at least one slot, even when
        // every slot holds null.
        return !isEmpty(array);
    }
    public static boolean isNotEmpty(Map map){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{map},null,changeQuickRedirect,true,177,new Class[]{Map.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        return !isEmpty(map);
    }
    public static <T> boolean isNotEmpty(Collection<T> collection){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{collection},null,changeQuickRedirect,true,175,new Class[]{Collection.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // True only for a non-null collection whose size is above zero.
        return !isEmpty(collection);
    }
    public static boolean isNotEmpty(JSONArray jsonArray){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonArray},null,changeQuickRedirect,true,178,new Class[]{JSONArray.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        return !isEmpty(jsonArray);
    }
    public static boolean isNotEmpty(JSONObject jsonObject){
        PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{jsonObject},null,changeQuickRedirect,true,179,new Class[]{JSONObject.class},boolean.class);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        // True only when the object holds at least one key.
        return !isEmpty(jsonObject);
    }
}
