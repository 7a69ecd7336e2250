/*
 * Callback delivering training categories and training items together as two collections.
 */
package com.TelreDor;

interface GetTrainingListener {
  void onCompleted(TrainingCategoryCollection trainingCategories, TrainingItemCollection trainingItems);
}
