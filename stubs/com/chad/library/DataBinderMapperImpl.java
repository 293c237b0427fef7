// A stand-in for BRVAH's generated data binding mapper (not in the served AAR; maps no layouts).
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
