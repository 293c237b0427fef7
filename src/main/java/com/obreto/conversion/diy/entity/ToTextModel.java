/*
 * Gson target for a JSON body shaped like {"Response":{"Error":{"Code","Message"},"RequestId"}}.
 * Field names are capitalized because Gson matches JSON keys to field names by default.
 * getGsonModel returns null for an empty body or for any parse failure, so callers must check for
 * null.
 */
package com.obreto.conversion.diy.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 转文字的返回数据
 */
public class ToTextModel {

    /**
     * Named with a capital letter to match the JSON key "Response"; renaming it would stop Gson
     * from filling it.
     */
    private ResponseModel Response;

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    public static class ResponseModel {

        private ErrorModel Error;
        private String RequestId;

        public ErrorModel getError() {
            return Error;
        }

        public void setError(ErrorModel Error) {
            this.Error = Error;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class ErrorModel {

            private String Code;
            private String Message;

            public String getCode() {
                return Code;
            }

            public void setCode(String Code) {
                this.Code = Code;
            }

            public String getMessage() {
                return Message;
            }

            public void setMessage(String Message) {
                this.Message = Message;
            }
        }
    }

    public static ToTextModel getGsonModel(String body) {
        // An empty string returns null at once; a null body throws NullPointerException here.
        if (body.isEmpty()){
            return null;
        }
        ToTextModel toTextModel = null;
        // Every exception from Gson is caught and printed, and the method then returns null.
        try {
            toTextModel = new Gson().fromJson(body, new TypeToken<ToTextModel>() {
            }.getType());
        } catch(Exception e) {
            e.printStackTrace();
            //可在此处捕获因模型类中的类型和Json中的字段类型不一样但名称一样导致的解析失败异常
        }
        return toTextModel;
    }
}
