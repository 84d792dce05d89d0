package com.ralnoro.svcs.dav.webservice.client;

import com.ralnoro.svcs.commons.webservice.impl.exception.SoapFaultDetailExceptionResolver;

import java.io.IOException;

import org.springframework.ws.context.MessageContext;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapFaultDetail;

/**
 * The Custom DAV SOAP Fault resolver
 *
 */
public class DAVExceptionResolver extends SoapFaultDetailExceptionResolver {

  /**
   * Resolve the exception. If the exception is a DAVExceptionHolder,
   * then marshall its DAVException to the SoapFaultDetail
   */
  protected final boolean resolveExceptionInternal(MessageContext messageContext, Object endpoint, Exception ex) {
    // Only DAVExceptionHolder is handled here; returning false for any other exception lets later
    // resolvers in the chain try it.
    if (ex instanceof DAVExceptionHolder) { 
      // Retrieve the thrown DAVException from our Exception Holder.
      DAVException exData = ((DAVExceptionHolder)ex).getDAVException();
      
      DAVException exDataDoc = exData;

      // The fault must be added to the message before a detail element can be attached to it.
      SoapFault fault = addFault(messageContext);
      SoapFaultDetail detail = fault.addFaultDetail();
      try{
        marshaller.marshal(exDataDoc, detail.getResult());
      }catch (IOException e) {
        e.printStackTrace();
      }
      // Returns true even when marshalling failed, so the client then gets a fault with an empty
      // detail.
      return true;
    }
    // Could not process the exception
    return false;
  }

}
