/*
 * Declares lookups of languages and of a default sentiment binary path for a language.
 */
package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.LanguageDTO;

import java.util.List;

public interface LanguageService {
  List<LanguageDTO> list(String id) throws ServiceException;

  String getDefaultSentimentBinaryPath(String id, String language) throws ServiceException;
}
