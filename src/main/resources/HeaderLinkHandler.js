// A click on an in-page link ("#id") scrolls to the element with that id instead of leaving the page.
document.addEventListener("click", (event) => {
  const link = event.target.closest("a[href^='#']");
  if (link === null) {
    return;
  }
  event.preventDefault();
  const target = document.getElementById(decodeURIComponent(link.getAttribute("href").substring(1)));
  if (target !== null) {
    target.scrollIntoView();
  }
});
