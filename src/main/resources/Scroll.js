// Scrolls the preview to the innermost element whose md-src-pos range "start..end" covers the source offset;
// called as scrollToSrcOffset(offset) with an offset into the document's text.
function scrollToSrcOffset(offset) {
  let target = null;
  for (const element of document.querySelectorAll("[md-src-pos]")) {
    const [start, end] = element.getAttribute("md-src-pos").split("..").map(Number);
    if (start <= offset && offset <= end && (target === null || target.contains(element))) {
      target = element;
    }
  }
  if (target !== null) {
    target.scrollIntoView();
  }
}
