/*
 * Lets an OkHttp Cookie take part in Java serialization. Both Cookie fields are transient, so
 * writeObject writes the cookie's parts by hand and readObject builds a new Cookie from them into
 * clientCookie. After deserialization cookie is null, and getCookie returns the rebuilt one.
 */
package com.galrarel.common.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * 描述：Cookies的序列化
 *
 */
public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;
    private transient final Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie){
        this.cookie = cookie;
    }
    public  Cookie getCookie(){
        // clientCookie is set only by readObject, so on a deserialized copy it takes the place of
        // the empty cookie field.
        Cookie bestCookie = cookie;
        if(clientCookie!=null){
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException{
        // The write order here must match the reads in readObject exactly, or values land in the
        // wrong fields.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws  IOException,ClassNotFoundException{
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // hostOnly picks hostOnlyDomain or domain, so a host-only cookie is restored as host-only.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        // The secure and httpOnly flags are applied only when they are true, because the builder
        // leaves them off by default.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookie = builder.build();
    }

}
